/*
 * Carries the SMS and OTP identifiers from a sign-in step, packable in a Parcel. writeToParcel and
 * createFromParcel must handle the fields in the same order.
 */
package ru.ralveto.sdk.objects

import android.os.Parcel
import android.os.Parcelable

data class SignInOtpInfo(
        val smsId: String,
        val otpSid: String,
        val waitSeconds: Int = 60
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(smsId)
        out.writeString(otpSid)
        out.writeInt(waitSeconds)
    }

    class Creator : Parcelable.Creator<SignInOtpInfo> {
        override fun createFromParcel(parcel: Parcel): SignInOtpInfo {
            // The !! throws if either string was written as null.
            return SignInOtpInfo(parcel.readString()!!, parcel.readString()!!, parcel.readInt())
        }

        override fun newArray(size: Int): Array<SignInOtpInfo?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SignInOtpInfo> = Creator()
    }
}
