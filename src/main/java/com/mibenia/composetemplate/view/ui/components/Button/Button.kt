/*
 * Material 3 buttons with a rounded shape, a chosen container colour and a short vibration after
 * each click. CustomButton wraps the callback so it runs first, then fires a 20 ms one-shot
 * vibration when the device has a vibrator. It then shows either a progress spinner or bold text.
 * SecondaryButton swaps in the secondary theme colours and hands everything to CustomButton,
 * passing its own vibrating callback as onClick.
 */
package com.mibenia.composetemplate.view.ui.components.Button

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CustomButton(
    text: String,
    cornerRadius: Double = 10.0,
    textColor: Color = MaterialTheme.colorScheme.onPrimary,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    modifier: Modifier = Modifier.Companion,
    enabled: Boolean = true,
    fontSize: Int = 14,
    isLoading: Boolean = false,
    onClick: () -> Unit = {},
) {
    val context = LocalContext.current
    // The vibrator is looked up on every recomposition from the current composition's context.
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    // The Double radius becomes dp directly, so the default 10.0 gives 10.dp corners.
    val customShape = RoundedCornerShape(cornerRadius.dp)
    // Only the container colour is overridden; the text colour comes from textColor on the Text
    // below.
    val buttonColors: ButtonColors = ButtonDefaults.buttonColors(containerColor = containerColor)
    // Short haptic feedback after the click action, only on devices that can vibrate
    val onClickWithVibration: () -> Unit = {
        onClick()
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    Button(
        onClick = onClickWithVibration,
        modifier = modifier,
        enabled = enabled,
        shape = customShape,
        colors = buttonColors
    ) {
        // Loading only swaps the content; the button keeps its enabled state, so clicks still run
        // onClickWithVibration.
        if (isLoading) {
            CircularProgressIndicator()
        } else {
            Text(
                text = text,
                color = textColor,
                fontSize = fontSize.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
fun SecondaryButton(
    text: String,
    cornerRadius: Double = 10.0,
    textColor: Color = MaterialTheme.colorScheme.onSecondary,
    containerColor: Color = MaterialTheme.colorScheme.secondary,
    modifier: Modifier = Modifier.Companion,
    enabled: Boolean = true,
    fontSize: Int = 14,
    onClick: () -> Unit = {},
) {
    val context = LocalContext.current
    val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    val onClickWithVibration: () -> Unit = {
        onClick()
        if (vibrator.hasVibrator()) {
            vibrator.vibrate(VibrationEffect.createOneShot(20L, VibrationEffect.DEFAULT_AMPLITUDE))
        }
    }

    // isLoading is not passed, so this button always shows its text.
    CustomButton(
        text = text,
        cornerRadius = cornerRadius,
        textColor = textColor,
        containerColor = containerColor,
        modifier = modifier,
        enabled = enabled,
        fontSize = fontSize,
        onClick = onClickWithVibration
    )
}
