/*
 * Reads a preset's integer value through its getValue getter.
 */
package jp.melvalia.kh.khflutter

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.PreSet

internal object PreSetValue : (PreSet) -> Int by PreSet::getValue
