package com.galdarix.app.feature.myposts

import com.galdarix.app.data.remote.JmPost
import com.galdarix.app.data.repository.AuthRepository
import com.galdarix.app.domain.usecase.GetMyPostsUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class MyPostsViewModel @Inject constructor(
    auth: AuthRepository,
    getMyPosts: GetMyPostsUseCase,
) : MyListViewModel<JmPost>(auth, { getMyPosts() })
