package com.solvivo.home.net;

/**
 * JSON replies of H's customer screens into entity objects (ResultParser.parse(t, X.class)): the
 * parsing of JsonParser, null for an empty or malformed reply.
 */
public class ResultParser extends JsonParser {
}
