package com.QuariDex.VideoMakerFrame.utils;

/**
 * FFmpeg argument arrays (without the program name) for the slideshow steps. Each overwrites its
 * output.
 */
public class FfmpegCommands {

    /** One still image shown for the given seconds, as H.264 of the given height. */
    public static String[] createImageVideo(String image, String out, float seconds, int height) {
        // -loop 1 repeats the one image, and -t ends it. scale=-2 keeps the aspect with an even
        // width, e.g. 300x200 at height 720 gives 1080x720.
        return new String[]{"-y", "-loop", "1", "-i", image, "-t", String.valueOf(seconds),
                "-vf", "fps=25,scale=-2:" + height + ",format=yuv420p", "-c:v", "libx264", out};
    }

    /** The numbered images of the pattern, each shown for the given seconds, as H.264. */
    public static String[] createSlideshowVideo(float secondsPerPhoto, String pattern, String out, int height) {
        // -framerate 1/s shows each image for s seconds, e.g. "1/2.5". fps=25 then repeats frames
        // up to a normal rate.
        return new String[]{"-y", "-framerate", "1/" + secondsPerPhoto, "-i", pattern,
                "-vf", "fps=25,scale=-2:" + height + ",format=yuv420p", "-c:v", "libx264", out};
    }

    /** Joins the files that the concat list names, without re-encoding. */
    public static String[] concatList(String listFile, String out) {
        // -safe 0 lets the list name absolute paths. Stream copy needs every file to share its
        // codecs.
        return new String[]{"-y", "-f", "concat", "-safe", "0", "-i", listFile, "-c", "copy", out};
    }

    /** The video copied, the audio as AAC, cut to the shorter of the two. */
    public static String[] mergeAudioVideo(String video, String audio, String out) {
        return new String[]{"-y", "-i", video, "-i", audio, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-shortest", out};
    }

    /** The frame image scaled to the video's size and laid over it; the audio, if any, kept. */
    public static String[] applyFrame(String video, String frame, String out) {
        // scale2ref sizes the frame (input 1) to the video (input 0). "0:a?" makes the audio
        // optional, so a silent video doesn't fail.
        return new String[]{"-y", "-i", video, "-i", frame, "-filter_complex",
                "[1:v][0:v]scale2ref[frame][video];[video][frame]overlay=0:0,format=yuv420p[out]",
                "-map", "[out]", "-map", "0:a?", "-c:v", "libx264", "-c:a", "copy", out};
    }
}
