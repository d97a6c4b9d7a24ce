/*
 * Posts a comment on a post through the comment repository and returns the resulting Comment;
 * authorName defaults to a fixed string.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.CommentRepository
import com.galdarix.app.domain.model.Comment
import javax.inject.Inject

class PostCommentUseCase @Inject constructor(private val repo: CommentRepository) {
    suspend operator fun invoke(postId: String, content: String, authorName: String = "我"): Comment = repo.postComment(postId, content, authorName)
}
