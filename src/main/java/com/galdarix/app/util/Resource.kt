package com.galdarix.app.util

/** 加载状态：加载中 / 成功（带数据）/ 失败（带提示）。 */
sealed class Resource<out T> {
    data object Loading : Resource<Nothing>()
    data class Success<out T>(val data: T) : Resource<T>()
    data class Error(val message: String) : Resource<Nothing>()
}
