/*
 * Wraps an activity's result code and optional Intent so the pair can travel through a Parcel.
 * writeToParcel writes the code, then a 0/1 presence flag, then the Intent only when one exists.
 * The Parcel constructor reads the same fields in the same order, and CREATOR calls that
 * constructor.
 */
package app.activityresult

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("BanParcelableUsage")
class ActivityResult(
    val resultCode: Int,
    val data: Intent?
) : Parcelable {

    override fun describeContents(): Int = 0

    /**
     * The flag must be read before the Intent: 0 means writeToParcel wrote no Intent bytes, so the
     * Intent reader is skipped.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel)
    )

    /**
     * Example: code RESULT_OK with no Intent prints ActivityResult{resultCode=RESULT_OK,
     * data=null}.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("ActivityResult")
        builder.append("{")
        builder.append("resultCode=")
        builder.append(resultCodeToString(resultCode))
        builder.append(", ")
        builder.append("data=")
        builder.append(data)
        builder.append("}")
        return builder.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resultCode)
        // Reordering these writes would misalign the constructor's reads.
        parcel.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(parcel, flags)
    }

    companion object {

        /**
         * Any code other than RESULT_OK and RESULT_CANCELED prints as its number, e.g. 1 gives
         * "1".
         */
        fun resultCodeToString(resultCode: Int): String {
            return when (resultCode) {
                Activity.RESULT_OK -> "RESULT_OK"
                Activity.RESULT_CANCELED -> "RESULT_CANCELED"
                else -> resultCode.toString()
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<ActivityResult> {

            override fun createFromParcel(source: Parcel): ActivityResult {
                return ActivityResult(source)
            }

            override fun newArray(size: Int): Array<ActivityResult?> {
                return arrayOfNulls(size)
            }
        }
    }


}
