package com.at

/**
 * Stream extraction state of one video; BaseApplication.streamExtractorMap keeps one a video id.
 */
class StreamExtractor
