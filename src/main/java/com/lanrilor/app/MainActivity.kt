/*
 * Drives the booster's main screen. On first launch it shows only a consent dialog. After consent
 * is stored, initMainView inflates the layout, binds the views, wires the listeners, restores the
 * saved gain and effect, and initialises VolumeManager and AudioEffectManager. Gain, effect mode
 * and the active flag live in fields that every handler changes and then mirrors onto the views
 * through updateUI. Starting and stopping go through LanriLorService, which receives live
 * gain, effect and timer changes only while active. One shared preferences file holds consent,
 * last gain and effect, the system volume switch and the widget state.
 */
package com.lanrilor.app

import android.Manifest
import android.app.AlertDialog
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {
    
    private lateinit var circularProgress: CircularProgressView
    private lateinit var visualizerView: VisualizerView
    private lateinit var seekBar: SeekBar
    private lateinit var btnToggle: View
    
    private lateinit var btnPreset100: View
    private lateinit var btnPreset150: View
    private lateinit var btnPreset200: View
    private lateinit var btnPreset300: View
    private lateinit var btnPreset400: View
    private lateinit var btnPreset600: View

    private lateinit var btnEffectNormal: View
    private lateinit var btnEffectMusic: View
    private lateinit var btnEffectCinema: View
    private lateinit var btnEffectVocal: View

    private lateinit var btnTimerOff: View
    private lateinit var btnTimer15: View
    private lateinit var btnTimer30: View
    private lateinit var btnTimer60: View

    /**
     * Gain is a percentage from minGain to maxGain. The seek bar stores it offset by minGain, so
     * progress 0 means 100% and progress 500 means 600%.
     */
    private var currentGain = 100
    private val minGain = 100
    private val maxGain = 600
    /**
     * Gates whether gain, effect and timer changes are forwarded to the service, and decides
     * whether onDestroy stops the service.
     */
    private var isBoosterActive = false
    /**
     * Effect index 0 to 3, matching the order of the four effect buttons, passed unchanged to
     * LanriLorService.
     */
    private var currentEffectMode = 0

    // Notification Permission Launcher
    private val notificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        // Start booster regardless of the result
        startBooster()
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 检查是否已同意隐私政策
        val prefs = getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
        val hasAgreed = prefs.getBoolean("privacy_agreed", false)
        // Returning here leaves every lateinit view unset until the dialog's accept handler calls
        // initMainView, which is why onDestroy checks isInitialized.
        if (!hasAgreed) {
            showPrivacyPolicyDialog()
            return
        }
        
        initMainView()
    }
    
    /**
     * Accepting persists privacy_agreed and builds the main view. Declining closes the whole task
     * through finishAffinity. The third button opens PrivacyPolicyActivity with policy_type 0 and
     * then shows this dialog again.
     */
    private fun showPrivacyPolicyDialog() {
        val builder = AlertDialog.Builder(this)
        
        // 组装对话框内容
        builder.setTitle("隐私政策与用户协议")
        builder.setMessage("感谢您使用「超响音量Pro」。\n\n" +
            "在您开始使用本应用前，请仔细阅读我们的《隐私政策》和《用户协议》。\n\n" +
            "本应用仅需以下权限：\n" +
            "• 修改音频设置：用于实现音量增强功能\n" +
            "• 前台服务：保持音量增强在后台持续运行\n" +
            "• 通知权限：显示运行状态通知\n" +
            "• 麦克风权限：仅用于 AI 环境噪音检测功能，检测期间运行，不录音不保存\n\n" +
            "本应用不收集、不存储、不上传您的任何个人信息，所有功能均在本地运行。\n\n" +
            "点击\"同意并继续\"表示您已阅读并同意我们的隐私政策与用户协议。")
        
        builder.setPositiveButton("同意并继续") { dialog, _ ->
            dialog.dismiss()
            // Consent is written before initMainView so that the next onCreate skips the dialog;
            // apply commits the write asynchronously.
            getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_agreed", true)
                .apply()
            initMainView()
        }
        builder.setNegativeButton("不同意") { _, _ ->
            finishAffinity()
        }
        builder.setNeutralButton("查看完整政策") { _, _ ->
            val intent = Intent(this, PrivacyPolicyActivity::class.java)
            intent.putExtra("policy_type", 0)
            startActivity(intent)
            // 返回后重新显示对话框
            showPrivacyPolicyDialog()
        }
        builder.setCancelable(false)
        
        builder.show()
    }
    
    /**
     * Views must be bound before listeners are attached and before restoreLastSettings moves the
     * seek bar and repaints, since all three touch the lateinit fields.
     */
    private fun initMainView() {
        setContentView(R.layout.activity_main)
        
        initViews()
        setupListeners()
        restoreLastSettings()
        
        // Initialize Managers
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        VolumeManager.init(audioManager)
        AudioEffectManager.init(audioManager)
    }
    
    private fun initViews() {
        circularProgress = findViewById<CircularProgressView>(R.id.circularProgress)
        visualizerView = findViewById<VisualizerView>(R.id.visualizerView)
        seekBar = findViewById<SeekBar>(R.id.seekBar)
        btnToggle = findViewById<View>(R.id.btnToggle)

        btnPreset100 = findViewById<View>(R.id.btnPreset100)
        btnPreset150 = findViewById<View>(R.id.btnPreset150)
        btnPreset200 = findViewById<View>(R.id.btnPreset200)
        btnPreset300 = findViewById<View>(R.id.btnPreset300)
        btnPreset400 = findViewById<View>(R.id.btnPreset400)
        btnPreset600 = findViewById<View>(R.id.btnPreset600)

        btnEffectNormal = findViewById<View>(R.id.btnEffectNormal)
        btnEffectMusic = findViewById<View>(R.id.btnEffectMusic)
        btnEffectCinema = findViewById<View>(R.id.btnEffectCinema)
        btnEffectVocal = findViewById<View>(R.id.btnEffectVocal)

        btnTimerOff = findViewById<View>(R.id.btnTimerOff)
        btnTimer15 = findViewById<View>(R.id.btnTimer15)
        btnTimer30 = findViewById<View>(R.id.btnTimer30)
        btnTimer60 = findViewById<View>(R.id.btnTimer60)
        
        // A range of 0 to 500 maps each step to one gain percent above minGain.
        seekBar.max = maxGain - minGain
        seekBar.progress = 0
        
        // 其他功能按钮
        findViewById<View>(R.id.btnSettings).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        
        // AI Assistant Button
        findViewById<View>(R.id.btnAiAssistant).setOnClickListener {
            startActivity(Intent(this, AiAssistantActivity::class.java))
        }
        
        // Equalizer Button
        findViewById<View>(R.id.btnEqualizer).setOnClickListener {
            startActivity(Intent(this, EqualizerActivity::class.java))
        }

        // Initialize UI state
        updateUI()
    }
    
    private fun setupListeners() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Only user drags change currentGain here. Programmatic changes from presets or
            // restore arrive with fromUser false and are ignored, so the service is not updated
            // twice. For example, progress 150 gives a gain of 250.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    currentGain = minGain + progress
                    updateUI()
                    if (isBoosterActive) {
                        LanriLorService.updateGain(this@MainActivity, currentGain)
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            // Settings are saved once when the drag ends rather than on every progress tick.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                btnToggle.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                // Save settings when drag ends
                saveSettings()
            }
        })

        btnToggle.setOnClickListener {
            if (isBoosterActive) {
                stopBooster()
            } else {
                requestNotificationPermissionAndStart()
            }
        }

        val presetButtons = listOf(
            Pair(btnPreset100, 100),
            Pair(btnPreset150, 150),
            Pair(btnPreset200, 200),
            Pair(btnPreset300, 300),
            Pair(btnPreset400, 400),
            Pair(btnPreset600, 600)
        )

        for (preset in presetButtons) {
            val view = preset.first
            val gain = preset.second
            // The preset sets both the field and the seek bar. The seek bar change is not from the
            // user, so this handler must save and forward the gain itself.
            view.setOnClickListener { v ->
                currentGain = gain
                seekBar.progress = gain - minGain
                updateUI()
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                saveSettings()
                if (isBoosterActive) {
                    LanriLorService.updateGain(this, currentGain)
                }
            }
        }
        
        val effectButtons = listOf(
            Pair(btnEffectNormal, 0),
            Pair(btnEffectMusic, 1),
            Pair(btnEffectCinema, 2),
            Pair(btnEffectVocal, 3)
        )

        for (effect in effectButtons) {
            val view = effect.first
            val mode = effect.second
            // Changing the effect only updates the field and highlight; the service is told only
            // while boosting, and the saved value applies on the next start.
            view.setOnClickListener { v ->
                currentEffectMode = mode
                updateUI()
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                saveSettings()
                if (isBoosterActive) {
                    LanriLorService.updateEffect(this, mode)
                }
            }
        }

        val timerButtons = listOf(
            Pair(btnTimerOff, 0),
            Pair(btnTimer15, 15),
            Pair(btnTimer30, 30),
            Pair(btnTimer60, 60)
        )

        for (timer in timerButtons) {
            val view = timer.first
            val minutes = timer.second
            // The timer choice is kept in no field or preference. The highlight changes even when
            // inactive, but the minutes reach the service only while boosting.
            view.setOnClickListener { v ->
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                updateTimerUI(minutes)
                if (isBoosterActive) {
                    // 0 minutes means cancel; any other value is shown as a countdown length in
                    // minutes.
                    val msg = if (minutes == 0) "已取消定时关闭" else "${minutes}分钟后自动关闭"
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
                    LanriLorService.setTimer(this, minutes)
                } else {
                    Toast.makeText(this, "请先开启音量增强", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun updateUI() {
        // Update Circular Progress
        val progress = (currentGain - minGain).toFloat() / (maxGain - minGain)
        circularProgress.progress = progress
        circularProgress.gainText = currentGain
        circularProgress.setActive(isBoosterActive)

        // Update Toggle Button
        val btnText = if (isBoosterActive) "关闭增强" else "开启增强"
        btnToggle.findViewById<TextView>(R.id.tvToggle).text = btnText
        
        // 仅通过更新背景来改变按钮视觉状态
        val toggleBg = if (isBoosterActive) R.drawable.bg_button_active else R.drawable.bg_button_inactive
        btnToggle.setBackgroundResource(toggleBg)

        // Update Preset Buttons
        val presetButtons = listOf(
            Pair(btnPreset100, 100),
            Pair(btnPreset150, 150),
            Pair(btnPreset200, 200),
            Pair(btnPreset300, 300),
            Pair(btnPreset400, 400),
            Pair(btnPreset600, 600)
        )

        for (preset in presetButtons) {
            val view = preset.first
            val gain = preset.second
            // Only an exact match highlights a preset, so a dragged value such as 250 leaves all
            // six unselected.
            val bg = if (currentGain == gain) R.drawable.bg_preset_selected else R.drawable.bg_preset_normal
            view.setBackgroundResource(bg)
        }

        // Update Effect Buttons
        val effectButtons = listOf(
            Pair(btnEffectNormal, 0),
            Pair(btnEffectMusic, 1),
            Pair(btnEffectCinema, 2),
            Pair(btnEffectVocal, 3)
        )

        for (effect in effectButtons) {
            val view = effect.first
            val mode = effect.second
            val bg = if (currentEffectMode == mode) R.drawable.bg_preset_selected else R.drawable.bg_preset_normal
            view.setBackgroundResource(bg)
        }
    }

    /**
     * On Android 13 and above without POST_NOTIFICATIONS, the request is launched and startBooster
     * runs from the launcher callback whatever the answer. Below 13, or when already granted, it
     * starts directly.
     */
    private fun requestNotificationPermissionAndStart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                return
            }
        }
        startBooster()
    }
    
    private fun restoreLastSettings() {
        // Restore last settings on startup
        val prefs = getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
        val rememberGain = prefs.getBoolean("remember_gain", true)
        
        // With remember_gain off, the gain stays at 100 while the effect is still restored. The
        // last_gain default of 100 maps to progress 0.
        if (rememberGain) {
            val savedGain = prefs.getInt("last_gain", 100)
            currentGain = savedGain
            seekBar.progress = currentGain - minGain
        }
        
        val savedEffect = prefs.getInt("last_effect", 0)
        currentEffectMode = savedEffect
        
        // A boost still running, e.g. when this screen is recreated by a rotation, shows as active.
        isBoosterActive = VolumeManager.isActive
        if (isBoosterActive) visualizerView.startVisualizer()
        
        updateUI()
    }
    
    /**
     * Gain and effect are always written together; the timer is never persisted.
     */
    private fun saveSettings() {
        getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE).edit()
            .putInt("last_gain", currentGain)
            .putInt("last_effect", currentEffectMode)
            .apply()
    }
    
    private fun startBooster() {
        // The flag is set before updateUI below so that the toggle, ring and presets paint the
        // active state.
        isBoosterActive = true
        
        // 读取系统音量调节开关设置
        val prefs = getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
        // Defaults to false when the settings screen has never stored the switch.
        val boostSystemVolume = prefs.getBoolean("boost_system_volume", false)
        
        // 启动服务，传递系统音量开关
        LanriLorService.startService(this, currentGain, currentEffectMode, boostSystemVolume)
        
        visualizerView.startVisualizer()
        
        // 同步小组件状态
        syncWidgetState(true)
        
        updateUI()
        
        // On unsupported devices a long warning replaces the normal confirmation, which would have
        // shown the gain, e.g. "300%".
        val toast = if (!VolumeManager.isSupported()) {
            Toast.makeText(this, "您的设备可能不支持全局音量增强", Toast.LENGTH_LONG)
        } else {
            Toast.makeText(this, "音量增强已开启: $currentGain%", Toast.LENGTH_SHORT)
        }
        toast.show()
    }

    private fun stopBooster() {
        // Cleared before stopService and updateUI so the ring and toggle repaint as inactive and
        // later slider moves stop reaching the service.
        isBoosterActive = false
        visualizerView.stopVisualizer()
        
        // Stop via the service
        LanriLorService.stopService(this)
        
        // 同步小组件状态
        syncWidgetState(false)
        
        updateUI()
        Toast.makeText(this, "音量增强已关闭", Toast.LENGTH_SHORT).show()
    }
    
    // 同步小组件状态
    private fun syncWidgetState(isActive: Boolean) {
        // 保存状态到 SharedPreferences
        getSharedPreferences("volume_booster_prefs", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("widget_booster_active", isActive)
            .apply()
        
        // 通知所有小组件更新
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Targets only this app's widget provider. The broadcast is sent only if at least one
        // widget is placed, and it carries all ids so they refresh together.
        val ids = appWidgetManager.getAppWidgetIds(
            ComponentName(this, LanriLorWidgetProvider::class.java)
        )
        if (ids.isNotEmpty()) {
            val intent = Intent(this, LanriLorWidgetProvider::class.java).apply {
                action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            }
            sendBroadcast(intent)
        }
    }
    
    /**
     * Exactly one timer button is highlighted when minutes matches 0, 15, 30 or 60; any other
     * value clears all four.
     */
    private fun updateTimerUI(minutes: Int) {
        val timerButtons = listOf(
            Pair(btnTimerOff, 0),
            Pair(btnTimer15, 15),
            Pair(btnTimer30, 30),
            Pair(btnTimer60, 60)
        )
        
        for (tb in timerButtons) {
            val view = tb.first
            val m = tb.second
            val isSelected = (minutes == m)
            view.setBackgroundResource(if (isSelected) R.drawable.bg_preset_selected else R.drawable.bg_preset_normal)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Persists the current gain and effect. If consent was never given, these are still the
        // defaults 100 and 0.
        saveSettings() // 确保在销毁时保存
        // 未同意隐私政策时视图尚未初始化
        if (::visualizerView.isInitialized) {
            visualizerView.stopVisualizer()
        }
        // An active boost keeps its service running after this screen is destroyed; only an
        // inactive one is stopped here.
        if (!isBoosterActive) {
            LanriLorService.stopService(this)
        }
    }
}
