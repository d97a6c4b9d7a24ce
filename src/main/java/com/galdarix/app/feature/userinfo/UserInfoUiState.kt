/*
 * Screen state for the user-info page: loading flag, loaded user, error message.
 */
package com.galdarix.app.feature.userinfo

import com.galdarix.app.data.remote.JmUser

data class UserInfoUiState(
    val loading: Boolean = true,
    val user: JmUser? = null,
    val error: String? = null,
)
