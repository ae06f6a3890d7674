/*
 * Holds one node URL and whether that node is currently selected.
 */
package com.vallatia.supernest.bean

data class NodeBean(var select: Boolean = false, val url: String)
