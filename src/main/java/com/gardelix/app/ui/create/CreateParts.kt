/*
 * Provides shared helpers for the create forms: the price lookup in the config's price map,
 * balance text, and a client-side balance check run before submitting. It also defines small
 * themed widgets: an info card, a labelled text field and a switch row. tokenCheck reads the
 * current profile from app.auth.me and shows a toast only when it refuses; callers gate their
 * submit on its result.
 */
package com.gardelix.app.ui.create

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gardelix.app.data.api.MeOut
import com.gardelix.app.ui.AppDeps
import com.gardelix.app.ui.components.formatCount
import com.gardelix.app.ui.theme.Sb
import com.gardelix.app.ui.theme.accent

/** Price of a mode by its price key; null when the config has no such price (yet). */
fun Map<String, Int>.priceInt(key: String): Int? = this[key]

/**
 * Formats the balance the same way as the balance pill in the create header.
 */
val MeOut.balanceText: String get() = formatCount(balance)

/**
 * True when the balance covers the price. An unknown price or balance passes, the server checks
 * again; otherwise the shortfall is shown and false returned.
 */
fun tokenCheck(app: AppDeps, price: Int?): Boolean {
    // A profile that has not loaded yet gives a null balance, and the check then passes.
    val balance = app.auth.me.value?.balance ?: return true
    // For example, a balance of 80 against a price of 80 passes. A balance of 50 against a price
    // of 80 shows "нужно 80, на балансе 50" and returns false.
    if (price == null || balance >= price) return true
    app.toast("Недостаточно токенов: нужно $price, на балансе $balance. Пополните баланс в кошельке")
    return false
}

@Composable
fun InfoCard(text: String, icon: ImageVector) {
    // The clip comes before the background and border so both follow the 16dp rounded corners.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Sb.colors.card)
            .border(1.dp, Sb.colors.border, RoundedCornerShape(16.dp)).padding(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description; the text beside it carries the meaning.
        Icon(icon, null, Modifier.size(22.dp), tint = accent)
        Spacer(Modifier.width(12.dp))
        Text(text, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium)
    }
}

/** A labelled text field of the create and settings forms. */
@Composable
fun Field(label: String, value: String, minLines: Int = 1, placeholder: String? = null, onChange: (String) -> Unit) {
    // With minLines of 1 the field is single-line. Any larger value allows several lines and
    // starts the field at that height.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        placeholder = placeholder?.let { { Text(it, color = Sb.colors.textFaint) } },
        minLines = minLines,
        singleLine = minLines == 1,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = accent, unfocusedBorderColor = Sb.colors.border,
            focusedLabelColor = accent, cursorColor = accent,
            focusedTextColor = Sb.colors.text, unfocusedTextColor = Sb.colors.text,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}

@Composable
fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the label all remaining width, so the switch stays at the right edge
        // and long labels wrap.
        Text(label, color = Sb.colors.text, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.weight(1f))
        Switch(checked, onChange, colors = SwitchDefaults.colors(checkedTrackColor = accent))
    }
}
