/* Stand-in for the converter's native libraries libffmpeg.so and libvideo-to-mp3.so.
   The build compiles this empty unit under both names so that System.loadLibrary finds them;
   the work itself is done by the Java stand-in mp3.converter.video.converter.natives.VideoToMp3,
   which hands the command line on to Debian's ffmpeg. */
