// Stand-in for the phone's own Nokia UI API (com.nokia.mid.sound), which no registry serves. The
// tone player is the phone's hardware: this one keeps its tone, gain and state and makes no sound.
package com.nokia.mid.sound;

public class Sound {
    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int type;
    private int gain = 255;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    /**
     * Ignores loop; Nokia's Sound plays the tone that many times, with 0 meaning forever.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }
}
