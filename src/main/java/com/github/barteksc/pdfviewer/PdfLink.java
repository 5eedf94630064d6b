/*
 * Holds one link region of a page: its bounds rectangle and either a destination page index or a
 * URI, each set on its own and null until its setter runs.
 */
package com.github.barteksc.pdfviewer;

import android.graphics.RectF;

public class PdfLink {
    private RectF bounds;
    private Integer destPageIdx;
    private String uri;

    public RectF getBounds() { return bounds; }
    public void setBounds(RectF bounds) { this.bounds = bounds; }

    public Integer getDestPageIdx() { return destPageIdx; }
    public void setDestPageIdx(Integer destPageIdx) { this.destPageIdx = destPageIdx; }

    public String getUri() { return uri; }
    public void setUri(String uri) { this.uri = uri; }
}
