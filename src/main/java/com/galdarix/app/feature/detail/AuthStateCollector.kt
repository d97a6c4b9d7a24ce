package com.galdarix.app.feature.detail

import com.galdarix.app.data.repository.AuthState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

/** Mirrors the login flag of each emitted [AuthState] into the view model's UI state. */
internal class AuthStateCollector(private val model: NovelDetailViewModel) : FlowCollector<AuthState> {
    override suspend fun emit(value: AuthState) {
        // update re-runs on concurrent writes; only loggedIn changes, other fields stay.
        model._state.update { it.copy(loggedIn = value.loggedIn) }
    }
}
