/*
 * Stores a section's name, id and DFP advertising string and moves them between Android components
 * as a Parcelable, with toString giving a readable text form.
 */
package com.ue.projects.expansion.datatypes.dfp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Clase que agrupa la información de DFP para una sección, las cual,
 * está formada por un nombre, un id y la publicidad a introducir.
 */
public class Seccion implements Parcelable{

	private String mNombre;
	private String mId;
	private String mPublicidadDfp;

	public Seccion() {}

	/**
	 * Reads id, then name, then the advertising string, the same order writeToParcel uses. This
	 * order differs from the field declaration order, so both sides must change together.
	 */
	private Seccion(Parcel parcel) {
		mId = parcel.readString();
		mNombre = parcel.readString();
		mPublicidadDfp = parcel.readString();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getNombre() {
		return mNombre;
	}

	public void setNombre(String nombre) {
		mNombre = nombre;
	}

	public String getPublicidadDfp() {
		return mPublicidadDfp;
	}

	public void setPublicidadDfp(String publicidad) {
		mPublicidadDfp = publicidad;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mNombre);
		dest.writeString(mPublicidadDfp);
	}

	@Override
	public String toString() {
		// Null fields are appended as the text null, and the label publicidad_android_dfp in the
		// output refers to mPublicidadDfp.
		return new StringBuffer("Seccion {id=")
			.append(mId)
			.append(", nombre=")
			.append(mNombre)
			.append(", publicidad_android_dfp=")
			.append(mPublicidadDfp).append("}")
		.toString();
	}
	
	public static final Parcelable.Creator<Seccion> CREATOR = new Parcelable.Creator<Seccion>() {
		@Override
		public Seccion createFromParcel(Parcel parcel) {
			return new Seccion(parcel);
		}

		@Override
		public Seccion[] newArray(int size) {
			return new Seccion[size];
		}
	};
}
