package cz.galrania.aaa_auto.client.parser;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import cz.galrania.aaa_auto.client.response.Response;
import cz.galrania.aaa_auto.client.response.SegmentsResponse;
import cz.galrania.aaa_auto.entity.Segment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the segments, sent as a bare JSON array; the response is an error when it is missing.
 */
public class SegmentsParser {

    public static Response parse(InputStream is) throws IOException, JsonIOException,
            JsonSyntaxException {
        SegmentsResponse response = new SegmentsResponse();
        ArrayList<Segment> segments = ParserHelper.read(is, ParserHelper.listOf(Segment.class));
        response.setSegments(segments);
        response.setError(segments == null);
        return response;
    }
}
