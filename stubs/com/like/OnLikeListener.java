// Stand-in for the LikeButton library's OnLikeListener: told after the button has flipped.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
