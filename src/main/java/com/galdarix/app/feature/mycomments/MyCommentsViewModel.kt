package com.galdarix.app.feature.mycomments

import com.galdarix.app.data.remote.JmMyComment
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.domain.usecase.GetMyCommentsUseCase
import com.galdarix.app.feature.myposts.MyListViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MyCommentsViewModel @Inject constructor(
    auth: AuthRepository,
    getMyComments: GetMyCommentsUseCase,
) : MyListViewModel<JmMyComment>(auth, { getMyComments() })
