package app.search
