/*
 * Shows a date picker, optionally preset from a birthday string of hyphen-joined year, month and
 * day. On confirm it posts the picked date as an OnBirthday event over RxBus and dismisses. The
 * month is converted between one-based text and the picker's zero-based value in both directions.
 */
package com.jalvitra.welreno_atk_3.mine

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvitra.welreno_atk_3.R
import com.jalvitra.welreno_atk_3.RxBus
import com.jalvitra.welreno_atk_3.event.OnBirthday
import kotlinx.android.synthetic.main.dialog_date_picker.*

class DatePickerDialog : DialogFragment() {

    companion object {
        private const val BIRTHDAY = "birthday"
        /**
         * A null birthday is still stored, and onViewCreated then leaves the picker at its own
         * default date.
         */
        fun newInstance(birthday: String? = null): DatePickerDialog {
            val dialog = DatePickerDialog()
            val bundle = Bundle()
            bundle.putString(BIRTHDAY, birthday)
            dialog.setArguments(bundle)
            return dialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_date_picker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val date = arguments?.getString(BIRTHDAY)
        if (date != null){
            val strings = date.split("-")
            // Needs at least three numeric parts. The month is zero-based in DatePicker, so
            // "1990-03-07" sets month index 2.
            dp_birthday.updateDate(strings[0].toInt(), strings[1].toInt() - 1, strings[2].toInt())
        }
        btn_cancel.setOnClickListener { _ -> dismiss() }
        btn_sure.setOnClickListener { _ ->
            val time = dp_birthday.year.toString() + "-" + twoDigits(dp_birthday.month + 1) + "-" + twoDigits(dp_birthday.dayOfMonth)
            RxBus.getInstance().post(OnBirthday(time))
            dismiss()
        }
    }

    // Pads single digits only, so 5 becomes "05" while 12 stays "12".
    private fun twoDigits(origin: Int) = if (origin > 9) origin.toString() else "0" + origin
}
