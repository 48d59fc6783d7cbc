/*
 * Holds three strings for one stream quality, each set once by the constructor and left public and
 * changeable.
 */
package cn.solbetix.videoplayer.core;

/**
 * One quality level of a stream: its name (grade), its resolution label (p) and its address.
 */
public class Clarity {
    public String grade;
    public String p;
    public String videoUrl;

    public Clarity(String grade, String p, String videoUrl) {
        this.grade = grade;
        this.p = p;
        this.videoUrl = videoUrl;
    }
}
