// Stand-in for the Android Vimeo player library (com.ct7ct7ct7.androidvimeoplayer), written for this project
// from its callers: a subtitle track as reported to the ready listener (this stand-in reports none).
package com.ct7ct7ct7.androidvimeoplayer.model;

public class TextTrack {
}
