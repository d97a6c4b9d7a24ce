/*
 * The two statuses a Comment may carry; Comment defaults to APPROVED.
 */
package com.galdarix.app.domain.model

enum class CommentStatus {
    PENDING,
    APPROVED
}
