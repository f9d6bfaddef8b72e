/*
 * Describes the creation workspace's navigation as plain values: the open tab, the MAGIC mode and
 * the STUDIO tool. Commands from the mode grid fold in through WorkspaceView.apply. modeKey turns
 * a view into the mode key the screen dispatches on, and of builds the first view from a route's
 * mode string.
 */
package com.gardelix.app.ui.create

import com.gardelix.app.ui.Routes

/** The tab that hosts the creation workspace. */
object TabRoutes {
    const val WORKSPACE = Routes.CREATE
}

/** Workspace tabs: song generation (MAGIC) and the audio tools (STUDIO). */
enum class WorkspaceTab { MAGIC, STUDIO }

/** Modes of the MAGIC tab; key is the mode key of CREATE_MODES. */
enum class MagicMode(val key: String, val title: String) {
    SIMPLE("simple", "Обычный"),
    CUSTOM("custom", "Расширенный"),
    CHAT_AI("ai", "ИИ-чат"),
}

/** Tools of the STUDIO tab; key is the mode key of CREATE_MODES. */
enum class StudioTool(val key: String) {
    COVER("cover"),
    EXTEND("extend"),
    ADD_VOCALS("add_vocals"),
    ADD_INSTRUMENTAL("add_instrumental"),
    VOICE("voice"),
    SOUND("sound"),
    SPLIT("split"),
    CONVERT("convert"),
}

/** What the mode grid asks the workspace to show. */
sealed interface WorkspaceCommand {
    /**
     * Switches the tab only and keeps the last mode and tool.
     */
    data class Switch(val tab: WorkspaceTab) : WorkspaceCommand
    data class SetMagicMode(val mode: MagicMode) : WorkspaceCommand
    data class OpenTool(val tool: StudioTool) : WorkspaceCommand
}

/**
 * What the workspace shows: the mode grid while tab is null, else the MAGIC mode or the STUDIO
 * tool.
 */
data class WorkspaceView(
    val tab: WorkspaceTab? = null,
    val magic: MagicMode = MagicMode.SIMPLE,
    val tool: StudioTool? = null,
) {
    /**
     * Each command changes only the fields it names. For example, a view on STUDIO with tool COVER
     * that receives SetMagicMode(CUSTOM) becomes MAGIC/CUSTOM and still holds COVER, so
     * Switch(STUDIO) reopens cover. Switch(STUDIO) with no tool set gives a null modeKey, which
     * shows the grid.
     */
    fun apply(command: WorkspaceCommand): WorkspaceView = when (command) {
        is WorkspaceCommand.Switch -> copy(tab = command.tab)
        is WorkspaceCommand.SetMagicMode -> copy(tab = WorkspaceTab.MAGIC, magic = command.mode)
        is WorkspaceCommand.OpenTool -> copy(tab = WorkspaceTab.STUDIO, tool = command.tool)
    }

    /** Key of the open mode, null on the grid (or STUDIO with no tool). */
    val modeKey: String?
        get() = when (tab) {
            // A null tab means the grid, whatever magic and tool hold.
            null -> null
            WorkspaceTab.MAGIC -> magic.key
            WorkspaceTab.STUDIO -> tool?.key
        }

    companion object {
        /** The view a `create/{mode}` route opens; an unknown mode ("track") opens the grid. */
        fun of(mode: String): WorkspaceView =
            MagicMode.entries.find { it.key == mode }?.let { WorkspaceView(WorkspaceTab.MAGIC, it) }
                ?: StudioTool.entries.find { it.key == mode }?.let { WorkspaceView(WorkspaceTab.STUDIO, tool = it) }
                ?: WorkspaceView()
    }
}
