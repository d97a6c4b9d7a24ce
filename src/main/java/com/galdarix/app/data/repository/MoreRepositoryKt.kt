@file:JvmName("MoreRepositoryKt")

package com.galdarix.app.data.repository

import android.content.Context

import androidx.datastore.preferences.preferencesDataStore

/**
 * Keys live in file galdarix_more; renaming it drops the cached config.
 */
internal val Context.moreDataStore by preferencesDataStore(name = "galdarix_more")
