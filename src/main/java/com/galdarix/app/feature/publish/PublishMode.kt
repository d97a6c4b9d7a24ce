/*
 * Enumerates the four publishing modes that PublishUiState.mode switches between.
 */
package com.galdarix.app.feature.publish

enum class PublishMode { REVIEW, SHUDAN, HELP, NOVEL }
