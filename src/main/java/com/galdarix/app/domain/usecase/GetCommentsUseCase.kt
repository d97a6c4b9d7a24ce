/*
 * Loads one page of a post's comments from the comment repository, passing the post id and page
 * unchanged.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.repository.CommentRepository
import com.galdarix.app.domain.model.Comment
import javax.inject.Inject

class GetCommentsUseCase @Inject constructor(private val repo: CommentRepository) {
    suspend operator fun invoke(postId: String, page: Int): List<Comment> = repo.getComments(postId, page)
}
