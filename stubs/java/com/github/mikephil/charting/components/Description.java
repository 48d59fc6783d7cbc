// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

/** The chart's description; the app only ever turns it off, and this stand-in draws no text. */
public class Description extends ComponentBase {
}
