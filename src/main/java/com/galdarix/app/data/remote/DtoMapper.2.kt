package com.galdarix.app.data.remote

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 毫秒时间戳 → 显示用日期（yyyy-MM-dd），非正数返回空串 */
fun formatWpDate(ts: Long): String =
    if (ts > 0) SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(ts)) else ""
