/*
 * Serializable body of three strings: code, verifier and device.
 */
package com.gardelix.app.data.api

import kotlinx.serialization.Serializable

/**
 * Input without device decodes to the default, and a default Json leaves that default out when
 * encoding.
 */
@Serializable data class ExchangeIn(val code: String, val verifier: String, val device: String = "")
