/*
 * Shows an about screen. On creation it inflates the application-info layout into the base
 * activity's root stub, sets the navigation title, and then fills five text views: version,
 * imprint, privacy-policy link, open-source-license link and device details. The texts come from
 * the branding configuration, i18n keys and Build fields. The two link texts are built as HTML
 * anchors and turned into Spanned values, so that LinkMovementMethod can make them clickable. The
 * order in onCreate matters, because fillComponents looks up views that exist only after initView
 * has inflated the stub.
 */
package de.dalvorio.mQuestSurvey._mq.ui.management

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.text.HtmlCompat
import de.dalvorio.mQuest.core.adaptor.AbstractEnvAdaptorFactory
import de.dalvorio.mQuestSurvey.R
import de.dalvorio.mQuestSurvey._mq.ui.base.AbstractAppCompatActivity
import de.dalvorio.mQuestSurvey.branding.MQuestBrandingConfiguration
import java.util.Calendar

class AppInfoActivity : AbstractAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        super.initNavigationBar(i18n("ABOUT_BOX_TITLE"))
        fillComponents()
    }

    private fun initView() {

        // The layout resource must be set before inflate(); inflating replaces the stub with
        // mq_application_info in the view tree.
        val viewStub = findViewById<View>(R.id.mq_root_stub) as ViewStub
        viewStub.layoutResource = R.layout.mq_application_info
        viewStub.inflate()
    }

    override fun getFabDrawableId(): Int {
        return NO_FAB
    }

    private fun fillComponents() {

        // One variable is reused for each of the five views in turn; its name matches only the
        // first of them.
        var app_info_version_number_field: TextView

        app_info_version_number_field = findViewById<View>(R.id.appinfo_version) as TextView
        app_info_version_number_field.setText(getVersionString())

        app_info_version_number_field = findViewById<View>(R.id.appinfo_imprint) as TextView
        app_info_version_number_field.setText(getImprintString())

        app_info_version_number_field = findViewById<View>(R.id.appinfo_privacy_policy) as TextView
        app_info_version_number_field.setText(getPrivacyPolicyLink())
        // Without a LinkMovementMethod the anchor in the Spanned text would be styled, but tapping
        // it would not follow the href.
        app_info_version_number_field.setMovementMethod(LinkMovementMethod.getInstance())

        app_info_version_number_field =
                findViewById<View>(R.id.appinfo_open_source_license) as TextView
        app_info_version_number_field.setText(getOpenSourceLicenseLink())
        app_info_version_number_field.setMovementMethod(LinkMovementMethod.getInstance())

        app_info_version_number_field = findViewById<View>(R.id.app_info_device) as TextView
        app_info_version_number_field.setText(getDeviceInfoString())
    }

    /**
     * Joins the branding description, a fixed release label and the name-suffix wildcard,
     * separated by spaces, then puts a fixed version string on a second line.
     */
    private fun getVersionString(): String {
        val buffer = StringBuffer()
                .append(MQuestBrandingConfiguration.mQuestClientAboutDescription)
                .append(" ")
                .append("21a")
                .append(" ")
                .append(MQuestBrandingConfiguration.mQuestClientAboutNameSuffixWildcard)
                .append(LINE_BREAK)
                .append("21.5.2")

        return buffer.toString()
    }

    /**
     * The year is read from the device clock each time the screen is filled and is appended right
     * after message1 with no separator.
     */
    private fun getImprintString(): String {
        val buffer = StringBuffer()
                .append(MQuestBrandingConfiguration.mQuestClientAboutMessage1)
                .append(Calendar.getInstance().get(Calendar.YEAR))
                .append(LINE_BREAK)
                .append(MQuestBrandingConfiguration.mQuestClientAboutMessage2)
                .append(LINE_BREAK)
                .append(E_MAIL + MQuestBrandingConfiguration.mQuestClientAboutEmail)

        return buffer.toString()
    }

    private fun getPrivacyPolicyLink(): Spanned {

        // The href and the visible text both come from i18n keys, giving markup of the form <a
        // href="translated link">translated label</a>.
        val buffer = StringBuffer()
                .append("<a href=\"")
                .append(i18n("PRIVACY_POLICY_LINK"))
                .append("\">").append(i18n("PRIVACY_POLICY"))
                .append("</a>")

        return getLinkByBestAPILevelFunction(buffer)
    }

    private fun getOpenSourceLicenseLink(): Spanned {

        val buffer = StringBuffer()
                .append("<a href=\"")
                .append(i18n("OPEN_SOURCE_LICENSES_LINK"))
                .append("\">").append(i18n("OPEN_SOURCE_LICENSES"))
                .append("</a>")

        return getLinkByBestAPILevelFunction(buffer)
    }

    private fun getLinkByBestAPILevelFunction(buffer: StringBuffer): Spanned {

        val link: Spanned
        // On API 24 and above the framework Html.fromHtml is used in compact mode; older versions
        // go through HtmlCompat in legacy mode, with no image getter or tag handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            link = Html.fromHtml(buffer.toString(), Html.FROM_HTML_MODE_COMPACT)
        } else {
            link = HtmlCompat.fromHtml(
                    buffer.toString(),
                    HtmlCompat.FROM_HTML_MODE_LEGACY,
                    null,
                    null
            )
        }

        return link
    }

    /**
     * Lists the device id from the environment adaptor, then the manufacturer and model from
     * Build, each behind a translated label, and ends with fixed build text.
     */
    private fun getDeviceInfoString(): String {
        val buffer = StringBuffer()
                .append(i18n("DEVICE_ID_CONFIG_TITLE") + ": ")
                .append(AbstractEnvAdaptorFactory.getInstance().deviceId)
                .append(LINE_BREAK)
                .append(i18n("DEVICE_VENDOR_TITLE") + ": " + Build.MANUFACTURER)
                .append(LINE_BREAK)
                .append(i18n("DEVICE_MODEL_TITLE") + ": " + Build.MODEL)
                .append(LINE_BREAK)
                .append(BUILD + "210502")
                .append(" - 2022-04-26 10:15")

        return buffer.toString()
    }

    companion object {
        const val LINE_BREAK = "\n"
        const val BUILD = "Build: "
        const val E_MAIL = "E-Mail: "
    }
}
