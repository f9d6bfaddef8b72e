/*
 * Carries commands from elsewhere in the app to the creation screen through a conflated channel
 * exposed as a flow. receiveAsFlow hands each command to only one collector, so two collectors at
 * once would split the commands between them.
 */
package com.gardelix.app.ui

import com.gardelix.app.ui.create.WorkspaceCommand
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Команды рабочему месту создания (таб «Создать»). Команда ждёт в канале, пока экран её не
 * заберёт, поэтому её можно слать сразу после переключения таба; из нескольких неприсланных
 * остаётся последняя.
 */
class Workspace {
    private val channel = Channel<WorkspaceCommand>(Channel.CONFLATED)
    val commands: Flow<WorkspaceCommand> = channel.receiveAsFlow()

    fun command(command: WorkspaceCommand) {
        // On an open conflated channel trySend replaces any waiting command instead of failing, so
        // the result is ignored.
        channel.trySend(command)
    }
}
