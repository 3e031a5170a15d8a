/* Stand-in for Facebook SDK 3.x Response (com.facebook). */
package com.facebook;

/**
 * The answer of a Graph request.
 */
public class Response {
    Response() {
    }
}
