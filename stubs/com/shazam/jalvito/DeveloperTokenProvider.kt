// Stand-in for the recognition SDK's token provider type (com.shazam.jalvito), which no registry
// serves. The stand-in matches against a local catalogue, so no token is ever asked for.
package com.shazam.jalvito

interface DeveloperTokenProvider
