/*
 * Three publication states a novel can have, including UNKNOWN.
 */
package com.galdarix.app.domain.model

enum class NovelStatus {
    SERIAL,
    FINISHED,
    UNKNOWN
}
