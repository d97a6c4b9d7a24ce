/*
 * Lists three named disk types plus UNKNOWN.
 */
package com.galdarix.app.domain.model

enum class NetDiskType { BAIDU, ALI, QUARK, UNKNOWN }
