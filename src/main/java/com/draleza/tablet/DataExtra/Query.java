package com.draleza.tablet.DataExtra;

/**
 * Gson model for the "query" object a feed response echoes back (the request parameters). The
 * app reads none of it, so no field is mapped and every key is ignored.
 */
public class Query {

}
