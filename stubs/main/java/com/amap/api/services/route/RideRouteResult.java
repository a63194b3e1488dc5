package com.amap.api.services.route;

/**
 * Stand-in for AMap's RideRouteResult (com.amap.api:search). The stand-in plans walking routes
 * only, so none is ever made.
 */
public class RideRouteResult {
}
