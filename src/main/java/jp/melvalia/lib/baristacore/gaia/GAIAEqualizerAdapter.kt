/*
 * Bridges an equalizer-facing listener to the GAIA client. Each get or set method builds a
 * request, often from an EQParamSet addressed by bank, band and parameter ID, and hands it to the
 * RequestManager without returning anything. Results come back later through the
 * PublicationManager into the private EqualizerSubscriber. The subscriber casts each update
 * according to its EqualizerInfo and forwards it to the BaristaEqualizerListener. prepare must run
 * first so that the listener is set and the subscriber registered, and release only unsubscribes;
 * group reads are unpacked by postCustomEQParams into one callback per band.
 */
package jp.melvalia.lib.baristacore.gaia

import android.content.Context
import android.util.Log
import android.util.Pair

import com.qualcomm.qti.gaiaclient.core.data.EqualizerInfo
import com.qualcomm.qti.gaiaclient.core.data.Reason
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin.EQParamSet
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.plugins.EqualizerPlugin.GaiaFilterType
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager
import com.qualcomm.qti.gaiaclient.core.publications.qtil.subscribers.EqualizerSubscriber
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetBassBoostRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEQControlRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEQGroupParamRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetEQParamRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.GetUserEQRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetBassBoostRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEQControlRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEQGroupParamRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetEQParamRequest
import com.qualcomm.qti.gaiaclient.core.requests.qtil.SetUserEQRequest

import jp.melvalia.lib.baristacore.Barista
import jp.melvalia.lib.baristacore.BaristaEqualizer
import jp.melvalia.lib.baristacore.BaristaEqualizer.EQGroup
import jp.melvalia.lib.baristacore.BaristaEqualizerListener

class GAIAEqualizerAdapter(
  val context: Context,
  private val requestManager: RequestManager,
  private val publicationManager: PublicationManager
) {

  companion object {
    private val TAG = GAIAEqualizerAdapter::class.simpleName
  }

  /**
   * Set by prepare and kept after release; while it is null, every callback from the subscriber is
   * silently dropped.
   */
  private var listener: BaristaEqualizerListener? = null
  private val equalizerSubscriber =
      object : EqualizerSubscriber {
        // The type of update depends on info: a Boolean for bass boost and user EQ state, an Int
        // for the current EQ bank, a Pair of EQParamSet and Double for one parameter, and a List
        // of such pairs for a group; a mismatch throws ClassCastException.
        override fun onEqualizerInfo(info: EqualizerInfo, update: Any) {
          when (info) {
            EqualizerInfo.BASS_BOOST_STATE -> listener?.onReceivedBassBoostState(update as Boolean)
            EqualizerInfo.EQ_CONTROL_STATE -> listener?.onReceivedCurrentEQ(update as Int)
            EqualizerInfo.EQ_PARAMETER -> {
              val pair = update as Pair<*, *>
              val param = pair.first as EQParamSet
              listener?.onReceivedEQParam(param.bank.toInt(), param.band.toInt(), param.param.toInt(), pair.second as Double)
            }
            EqualizerInfo.EQ_GROUP_PARAMETER -> {
              postCustomEQParams(update as List<*>)
            }
            EqualizerInfo.USER_EQ_CONTROL_STATE -> listener?.onReceivedCustomEQState(update as Boolean)
            else -> {}
          }
        }

        // Acknowledges a completed set request; single-parameter and group writes both end in
        // didSetCustomEQParams, so the listener cannot tell them apart.
        override fun onEqualizerUpdate(info: EqualizerInfo) {
          when (info) {
            EqualizerInfo.BASS_BOOST_STATE -> listener?.didSetBassBoostState()
            EqualizerInfo.EQ_CONTROL_STATE -> listener?.didSetCurrentEQ()
            EqualizerInfo.EQ_PARAMETER -> listener?.didSetCustomEQParams()
            EqualizerInfo.EQ_GROUP_PARAMETER -> listener?.didSetCustomEQParams()
            EqualizerInfo.USER_EQ_CONTROL_STATE -> listener?.didSetCustomEQState()
            else -> {}
          }
        }

        // Every error is logged, but only NOT_AVAILABLE reaches the listener, as onRejected; other
        // reasons give the caller no callback.
        override fun onEqualizerError(info: EqualizerInfo, reason: Reason) {
          Log.w(TAG, "onError: $info ($reason)")
          if (reason == Reason.NOT_AVAILABLE) {
            listener?.onRejected()
          }
        }
      }

  /**
   * Throws ClassCastException unless the listener also implements BaristaEqualizerListener; call
   * it before any request, or the subscriber is not yet registered to pass the response on.
   */
  fun prepare(listener: Barista.Listener) {
    this.listener = listener as BaristaEqualizerListener
    this.publicationManager.subscribe(this.equalizerSubscriber)
  }

  fun release() {
    this.publicationManager.unsubscribe(this.equalizerSubscriber)
  }

  /**
   * Like every getter here, this returns nothing itself; the value arrives later through
   * onEqualizerInfo.
   */
  fun getEQControl() {
    requestManager.execute(context, GetEQControlRequest())
  }

  fun setEQControl(bank: Int) {
    requestManager.execute(context, SetEQControlRequest(bank))
  }

  fun getBassBoostControl() {
    requestManager.execute(context, GetBassBoostRequest())
  }

  fun setBassBoostControl(enable: Boolean) {
    requestManager.execute(context, SetBassBoostRequest(enable))
  }

  fun getMasterGain(bank: Int) {
    val param = EQParamSet.getMasterGainParam(bank)
    requestManager.execute(context, GetEQParamRequest(param))
  }

  fun setMasterGain(bank: Int, value: Double) {
    val param = EQParamSet.getMasterGainParam(bank)
    requestManager.execute(context, SetEQParamRequest(param, value))
  }

  fun getFilterType(bank: Int, band: Int) {
    val param = EQParamSet.getFilterTypeParam(bank, band)
    requestManager.execute(context, GetEQParamRequest(param))
  }

  /**
   * The filter type is sent as the ordinal of the mapped GaiaFilterType, converted to Double like
   * the numeric parameters.
   */
  fun setFilterType(bank: Int, band: Int, type: BaristaEqualizer.EQFilterType) {
    val param = EQParamSet.getFilterTypeParam(bank, band)
    requestManager.execute(context, SetEQParamRequest(param, type.toGaiaFilter().ordinal.toDouble()))
  }

  fun getFrequency(bank: Int, band: Int) {
    val param = EQParamSet.getFrequencyParam(bank, band)
    requestManager.execute(context, GetEQParamRequest(param))
  }

  fun setFrequency(bank: Int, band: Int, value: Double) {
    val param = EQParamSet.getFrequencyParam(bank, band)
    requestManager.execute(context, SetEQParamRequest(param, value))
  }

  fun getGain(bank: Int, band: Int) {
    val param = EQParamSet.getGainParam(bank, band)
    requestManager.execute(context, GetEQParamRequest(param))
  }

  fun setGain(bank: Int, band: Int, value: Double) {
    val param = EQParamSet.getGainParam(bank, band)
    requestManager.execute(context, SetEQParamRequest(param, value))
  }

  fun getQ(bank: Int, band: Int) {
    val param = EQParamSet.getQParam(bank, band)
    requestManager.execute(context, GetEQParamRequest(param))
  }

  fun setQ(bank: Int, band: Int, value: Double) {
    val param = EQParamSet.getQParam(bank, band)
    requestManager.execute(context, SetEQParamRequest(param, value))
  }

  // Param IDs: 0 = filter type, 1 = frequency, 2 = gain, 3 = Q
  fun setEQGroupParams(bank: Int, groups: Array<EQGroup>) {
    // All bands go into one SetEQGroupParamRequest. Each band always gets a filter-type entry from
    // filterType.value, while frequency, gain and Q are added only when they are non-null and the
    // type is not BYPASS. Example: band 3 as PEQ with frequency 1000.0, gain null and q 0.7 yields
    // (bank,3,0), (bank,3,1)=1000.0 and (bank,3,3)=0.7, and a BYPASS band yields only (bank,3,0).
    // An empty array sends an empty list.
    val parameters = ArrayList<Pair<EQParamSet, Double?>>()
    for (group in groups) {

      var typeValue: Int = group.filterType.value

      parameters.add(Pair(EQParamSet(bank, group.band, 0), typeValue.toDouble()))

      if (group.filterType != BaristaEqualizer.EQFilterType.BYPASS) {
        if (group.frequency != null) {
          parameters.add(Pair(EQParamSet(bank, group.band, 1), group.frequency!!))
        }
        if (group.gain != null) {
          parameters.add(Pair(EQParamSet(bank, group.band, 2), group.gain!!))
        }
        if (group.q != null) {
          parameters.add(Pair(EQParamSet(bank, group.band, 3), group.q!!))
        }
      }
    }
    requestManager.execute(context, SetEQGroupParamRequest(parameters))
  }

  fun getEQParams(bank: Int, band: Int) {
    // Reads all four parameter IDs of one band in a single group request; the answer comes back as
    // EQ_GROUP_PARAMETER and is unpacked by postCustomEQParams.
    val parameters =
        listOf(
            EQParamSet(bank, band, 0),
            EQParamSet(bank, band, 1),
            EQParamSet(bank, band, 2),
            EQParamSet(bank, band, 3))
    requestManager.execute(context, GetEQGroupParamRequest(parameters))
  }

  fun getUserEQ() {
    requestManager.execute(context, GetUserEQRequest())
  }

  fun setUserEQ(enable: Boolean) {
    requestManager.execute(context, SetUserEQRequest(enable))
  }

  /**
   * Folds a list of (EQParamSet, Double) pairs into one onReceivedCustomEQParams call. Bank and
   * band come from the last pair, and any parameter ID missing from the list keeps its default of
   * BYPASS or 0.0. Example: [(0,2,1)=500.0, (0,2,2)=-3.0] posts bank 0, band 2, BYPASS, freq
   * 500.0, gain -3.0 and q 0.0. An empty list posts bank 0, band 0 with all defaults, and unknown
   * IDs are logged and skipped.
   */
  fun postCustomEQParams(paramList: List<*>) {
    var type: BaristaEqualizer.EQFilterType = BaristaEqualizer.EQFilterType.BYPASS
    var freq = 0.0
    var gain = 0.0
    var q = 0.0
    var bank: Byte = 0
    var band: Byte = 0
    for (pair in paramList) {
      val set = pair as Pair<*, *>
      val value = set.second as Double
      val paramSet = set.first as EQParamSet
      band = paramSet.band
      bank = paramSet.bank
      when (paramSet.param.toInt()) {
        0 -> type = BaristaEqualizer.EQFilterType.from(value.toInt())
        1 -> freq = value
        2 -> gain = value
        3 -> q = value
        else -> Log.w(TAG, "Undefined paramID found")
      }
    }
    listener?.onReceivedCustomEQParams(bank.toInt(), band.toInt(), type, freq, gain, q)
  }

  /**
   * Written as an exhaustive when over the enum, so adding an EQFilterType value fails to compile
   * until it is mapped here.
   */
  private fun BaristaEqualizer.EQFilterType.toGaiaFilter(): GaiaFilterType {
    return when (this) {
      BaristaEqualizer.EQFilterType.BYPASS -> GaiaFilterType.BYPASS
      BaristaEqualizer.EQFilterType.LPF1 -> GaiaFilterType.LPF1
      BaristaEqualizer.EQFilterType.HPF1 -> GaiaFilterType.HPF1
      BaristaEqualizer.EQFilterType.APF1 -> GaiaFilterType.APF1
      BaristaEqualizer.EQFilterType.LS1 -> GaiaFilterType.LS1
      BaristaEqualizer.EQFilterType.HS1 -> GaiaFilterType.HS1
      BaristaEqualizer.EQFilterType.TILT1 -> GaiaFilterType.TILT1
      BaristaEqualizer.EQFilterType.LPF2 -> GaiaFilterType.LPF2
      BaristaEqualizer.EQFilterType.HPF2 -> GaiaFilterType.HPF2
      BaristaEqualizer.EQFilterType.APF2 -> GaiaFilterType.APF2
      BaristaEqualizer.EQFilterType.LS2 -> GaiaFilterType.LS2
      BaristaEqualizer.EQFilterType.HS2 -> GaiaFilterType.HS2
      BaristaEqualizer.EQFilterType.TILT2 -> GaiaFilterType.TILT2
      BaristaEqualizer.EQFilterType.PEQ -> GaiaFilterType.PEQ
    }
  }
}
