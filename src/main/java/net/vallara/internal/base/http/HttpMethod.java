/*
 * Request methods of HttpRequest; only POST sends a body.
 */
package net.vallara.internal.base.http;

public enum HttpMethod {
    GET, POST
}
