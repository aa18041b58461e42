package app.activityresult

import android.annotation.SuppressLint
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
     * Reads in the order writeToParcel writes: the result code, then a presence flag, then the
     * Intent only when the flag is nonzero.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), if (parcel.readInt() == 0) null else Intent.CREATOR.createFromParcel(parcel)
    )

    override fun toString(): String {
        val variants = resultCodeToString(resultCode)
        val builder = StringBuilder()
        builder.append("ActivityResult")
        builder.append("{")
        builder.append("resultCode=")
        builder.append(variants)
        builder.append(", ")
        builder.append("data=")
        builder.append(data)
        builder.append("}")
        val result = builder.toString()
        return result
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(resultCode)
        // This 0/1 marker tells the reader whether an Intent follows. Change it only together with
        // the parcel constructor.
        parcel.writeInt(if (data == null) 0 else 1)
        val data1 = data ?: return
        data1.writeToParcel(parcel, flags)
    }

    companion object {

        /**
         * -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other code prints as its
         * number, e.g. 1 gives "1".
         */
        fun resultCodeToString(resultCode: Int): String {
            val code = when (resultCode) {
                -1 -> "RESULT_OK"
                0 -> "RESULT_CANCELED"
                else -> resultCode.toString()
            }
            return code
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
