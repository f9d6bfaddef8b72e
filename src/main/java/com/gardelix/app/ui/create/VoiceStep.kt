/*
 * Names the stages of voice creation held in VoiceState.step, whose default is FORM.
 */
package com.gardelix.app.ui.create

enum class VoiceStep { FORM, SOURCE, PHRASE_WAIT, PHRASE, CREATING, DONE, FAILED }
