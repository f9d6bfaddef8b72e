/*
 * Draws a single contest card inside a rounded gradient frame. The card shows a header and rules
 * text, then one tile per prize, then an optional countdown, then a status area chosen from the
 * enabled and joined flags, then two conditional hints, and finally a create-track button. The
 * card keeps no state of its own, so everything it shows comes from the ContestOut passed in.
 * Joining is routed through app.requireLogin, and joinContest then runs as a coroutine in the
 * supplied scope together with the view model.
 */
package com.gardelix.app.ui.game

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.ContestOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.AccentButton
import com.gardelix.app.ui.components.OutlineButton
import com.gardelix.app.ui.components.Pill
import com.gardelix.app.ui.theme.accent
import com.gardelix.app.ui.theme.accentDeep
import com.gardelix.app.ui.theme.gold
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Renders the daily contest card for one ContestOut. The `joinMessage` holder is only passed on to
 * joinContest and is not read here.
 */
internal class ContestItemContent(
    private val contest: ContestOut,
    private val app: AppDeps,
    private val scope: CoroutineScope,
    private val model: GameViewModel,
    private val joinMessage: MutableState<String?>,
) {
    /**
     * The receiver makes this callable only inside a lazy list item block, though the body uses
     * none of LazyItemScope's members.
     */
    @Composable
    fun LazyItemScope.Content() {
        // Clip comes before background so the gradient takes the rounded corners. The border
        // reuses the same 24dp shape so the outline matches the clipped edge. Padding is applied
        // last so the content is inset inside the border.
        Box(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(
                    Brush.linearGradient(
                        listOf(
                            Color(0xFF1E1410),
                            accentDeep.copy(alpha = 0.5f),
                        )
                    )
                )
                .border(
                    width = 1.dp,
                    color = accent.copy(alpha = 0.25f),
                    shape = RoundedCornerShape(24.dp)
                )
                .padding(20.dp)
        ) {
            Column {
                Pill("Ежедневный конкурс", icon = Icons.Rounded.LocalFireDepartment, active = true)
                Spacer(Modifier.height(10.dp))
                Text("Трек дня", style = MaterialTheme.typography.displaySmall, color = Color.White)
                Text(
                    "Каждый день три автора самых популярных новых треков получают токены. " +
                        "Опубликуй свежий трек, нажми «Участвовать» и собирай лайки, комментарии и прослушивания.",
                    color = Color.White.copy(alpha = 0.8f),
                    style = MaterialTheme.typography.bodyMedium
                )

                Spacer(Modifier.height(14.dp))
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Places are numbered from the list index plus one, so the first prize is
                    // place 1. With weight 1f, three prizes each take a third of the row after the
                    // two 8dp gaps. An empty list leaves the row empty.
                    contest.prizes.forEachIndexed { i, prize ->
                        PrizeTile(place = i + 1, amount = prize, Modifier.weight(1f))
                    }
                }

                // Both conditions must hold. The null check is what allows drawAt to be passed to
                // Countdown as a non-null value.
                if (contest.enabled && contest.drawAt != null) {
                    Spacer(Modifier.height(16.dp))
                    Countdown(contest.drawAt)
                }

                Spacer(Modifier.height(16.dp))

                // Branches are tested top to bottom, so a disabled contest shows the notice even
                // when joined is true.
                when {
                    !contest.enabled -> Text("Конкурс временно не проводится", color = Color.White)
                    contest.joined -> Pill(
                        "Вы участвуете · ${contest.entriesCount} участников",
                        icon = Icons.Rounded.Bolt,
                        active = true
                    )
                    else -> AccentButton(
                        "Участвовать",
                        onClick = {
                            app.requireLogin {
                                // joinContest starts only if requireLogin invokes this callback.
                                // It runs in the scope handed to the class, not in one created by
                                // this composable.
                                scope.launch { joinContest(model, app, joinMessage) }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        icon = Icons.Rounded.Bolt
                    )
                }

                // Напоминание опубликовать трек в медиатеке.
                if (contest.enabled && !contest.joined && contest.myUnpublishedCount > 0) {
                    // Appears only for an enabled contest the user has not joined. A count of 2,
                    // for example, is shown as "(2)" in the message.
                    Text(
                        "У вас есть неопубликованные треки (${contest.myUnpublishedCount}) — опубликуйте любой в медиатеке",
                        style = MaterialTheme.typography.bodySmall, color = gold, modifier = Modifier.padding(top = 8.dp)
                    )
                }
                // Прогресс до розыгрыша: сколько авторов ещё не хватает.
                if (contest.enabled && contest.participantsNeeded > 0) {
                    // Shown whether or not the user has joined. For example, minParticipants 5
                    // with participantsNeeded 2 shows both numbers, while participantsNeeded 0 or
                    // below hides the line.
                    Text(
                        "Розыгрыш состоится, если участвуют минимум ${contest.minParticipants} авторов. " +
                            "Нужно ещё ${contest.participantsNeeded} — зовите друзей!",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White.copy(alpha = 0.8f),
                        modifier = Modifier.padding(top = 8.dp)
                    )
                }

                Spacer(Modifier.height(8.dp))
                // Shown in every state, including a disabled contest. It switches app.nav to the
                // "create" tab without touching the contest data.
                OutlineButton(
                    "Создать трек",
                    onClick = { app.nav.tab("create") },
                    modifier = Modifier.fillMaxWidth(),
                    icon = Icons.Rounded.AutoAwesome,
                    height = 44.dp
                )
            }
        }
    }
}
