package app.valreria.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.panel.COUIPanelFragment
import com.oplus.wirelesssettings.R

/**
 * The bottom-sheet panel of the QR share screen: it hosts a WifiQrCodeShareFragment as its child
 * and closes the host activity when the sheet is dismissed.
 */
class QrCodeSharePanelFragment : COUIPanelFragment() {

    override fun initView(contentView: View?) {
        super.initView(contentView)
        val container = LayoutInflater.from(activity).inflate(R.layout.coui_panel_fragment_layout, null, false)
        (getContentView() as? ViewGroup)?.addView(container)
        childFragmentManager
            .beginTransaction()
            .replace(R.id.vpn_panel, WifiQrCodeShareFragment())
            .commit()
        (parentFragment as? COUIBottomSheetDialogFragment)?.dialog?.setOnDismissListener {
            activity?.finish()
        }
        hideDragView()
    }
}
