/* Stand-in for Facebook SDK 4.x Sharer (com.facebook.share). */
package com.facebook.share;

/**
 * Something that shares content.
 */
public interface Sharer {
    /** A completed share; the post id is null when Facebook gives none. */
    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        public String getPostId() {
            return postId;
        }
    }
}
