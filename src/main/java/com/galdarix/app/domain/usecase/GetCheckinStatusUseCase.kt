/*
 * Queries the current check-in status through the auth repository, returning null when the
 * repository yields none.
 */
package com.galdarix.app.domain.usecase

import com.galdarix.app.data.remote.JmCheckinStatus
import com.galdarix.app.data.repository.AuthRepository
import javax.inject.Inject

class GetCheckinStatusUseCase @Inject constructor(private val auth: AuthRepository) {
    suspend operator fun invoke(): JmCheckinStatus? = auth.checkinStatus()
}
