/*
 * Performs a check-in through the auth repository, returning its result, or null when the
 * repository returns none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmCheckinResult
import com.galdarix.app.data.repository.AuthRepository
import javax.inject.Inject

class DoCheckinUseCase @Inject constructor(private val auth: AuthRepository) {
    suspend operator fun invoke(): JmCheckinResult? = auth.checkin()
}
