/*
 * Wraps a Compose test rule so that, before it starts, Robolectric's package manager knows a bare
 * ComponentActivity, letting the rule's activity resolve.
 */
package com.gardelix.app.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf

/** [compose] on a bare ComponentActivity, which Robolectric's package manager is told of first. */
fun componentActivityRule(compose: TestRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun before() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        // If the activity is already registered, this adds no second entry.
        shadowOf(ctx.packageManager).addActivityIfNotPresent(ComponentName(ctx, ComponentActivity::class.java))
    }
}).around(compose)
