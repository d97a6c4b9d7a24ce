/*
 * Returns the list from the content repository's getMyComments call, passing it on without
 * filtering or mapping.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmMyComment
import com.galdarix.app.data.repository.MyContentRepository
import javax.inject.Inject

class GetMyCommentsUseCase @Inject constructor(private val repo: MyContentRepository) {
    suspend operator fun invoke(): List<JmMyComment> = repo.getMyComments()
}
