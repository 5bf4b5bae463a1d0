/*
 * Reports a limit of eight connections for every HTTP route, whatever the route.
 */
package com.bradanor.webapi;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

class MaxPerRouteLimit implements ConnPerRoute
{
	public int getMaxForRoute(HttpRoute route)
	{
		return 8;
	}
}
