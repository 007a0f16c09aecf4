package jp.melvalia.rubthelamp.wuqi

import android.app.Application
import org.robolectric.RuntimeEnvironment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import per.zhou.bluespp.BluetoothSpp
import wuqi.ShadowWuQiBluetoothDevice
import wuqi.WuQiEarbud

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowWuQiBluetoothDevice::class])
class WuQiSppTest {
    private val earbud = WuQiEarbud()
    private val replies = java.util.concurrent.CopyOnWriteArrayList<ByteArray>()

    @Before
    fun setUp() {
        earbud.attach()
        val app = RuntimeEnvironment.getApplication()
        BluetoothSpp.getInstance().initSpp(app)
        BluetoothSpp.getInstance().registerBroadcast()
    }

    @After
    fun tearDown() {
        WuQiEarbud.reset()
    }

    @Test
    fun customCommandsGoOverTheCustomChannel() {
        val presenter = CustomCommandPresenter(RuntimeEnvironment.getApplication(), object : WQCustomCommandListener {
            override fun receiveResponse(response: ByteArray?) {
                response?.let { replies.add(it) }
            }
        })
        var connected = 0
        BluetoothModeSpp.shared.setUUID(BluetoothMode.FUNCTION_TYPE_OTA)
        BluetoothModeSpp.shared.connect(earbud.device, { connected++ }, {}, {})
        waitFor("both links") { connected == 2 }
        presenter.setGamingMode(1)
        presenter.getSerialNumber()
        // replies may arrive joined in one read
        waitFor("replies") { replies.sumOf { it.size } >= 6 + 17 }
        assertEquals(1, earbud.gamingMode)
    }

    @Test
    fun upgradeRunsThroughTheStates() {
        val calls = java.util.concurrent.CopyOnWriteArrayList<String>()
        val listener = java.lang.reflect.Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(UpgradeContract.Listner::class.java)
        ) { _, m, args -> calls.add(m.name + (args?.joinToString(",", "(", ")") { if (it is Array<*>) it.contentToString() else it.toString() } ?: "")); null } as UpgradeContract.Listner
        val file = java.io.File.createTempFile("firmware", ".bin").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        val presenter = UpgradePresenter(RuntimeEnvironment.getApplication(), listener)
        UpgradePresenter.bluetoothDevice = earbud.device
        presenter.connect()
        presenter.initUpgradeContext(file.path)
        waitFor("version info") { calls.any { it.startsWith("showDeviceVersionInformation") } }
        presenter.handleUpgrade()
        waitFor("upgrade end", 15000) { calls.any { it.startsWith("showUpgradeFinishView") } }
        assertEquals(file.readBytes().toList(), earbud.installedImage?.toList())
    }
}
