package cz.galrania.aaa_auto.client.response;

import cz.galrania.aaa_auto.entity.Segment;

import java.util.ArrayList;

/**
 * API's Segments response.
 *
 */
public class SegmentsResponse extends Response {

    /**
     * The getter returns this same list, not a copy, so caller edits change this response.
     */
    private ArrayList<Segment> mSegments;

    /**
     * Returns list of {@link Segment}
     * @return list of {@link Segment}
     */
    public ArrayList<Segment> getSegments() {
        return mSegments;
    }

    public void setSegments(ArrayList<Segment> segments) {
        this.mSegments = segments;
    }
}
