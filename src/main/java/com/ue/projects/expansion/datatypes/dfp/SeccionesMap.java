package com.ue.projects.expansion.datatypes.dfp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase que agrupa la información de DFP para el listado de seciones, las cual,
 * está formada por el id de la sección, como key, y su publicidad DFP correspondiente, como value.
 */
public class SeccionesMap implements Parcelable{

	private Map<String, String> secciones;

	public SeccionesMap(){
		secciones = new HashMap<>();
	}

	/**
	 * Starts from an empty HashMap and fills it from the parcel, so the result is a HashMap
	 * whatever map type was written.
	 */
	private SeccionesMap(Parcel parcel){
		secciones = new HashMap<>();
		parcel.readMap(secciones, Seccion.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(secciones);
	}

	/**
	 * Replaces any existing entry and returns the previous value for that id, or null if the id
	 * was new.
	 */
	public String addSeccion(String id, String publicidadDfp){
		return secciones.put(id, publicidadDfp);
	}

	/**
	 * Returns null when the id has no entry.
	 */
	public String getSeccion(String id){
		return secciones.get(id);
	}

	@Override
    public String toString() {
        return secciones.entrySet().toString();
    }
	
	public static final Parcelable.Creator<SeccionesMap> CREATOR = new Parcelable.Creator<SeccionesMap>() {
		@Override
		public SeccionesMap createFromParcel(Parcel parcel) {
			return new SeccionesMap(parcel);
		}

		@Override
		public SeccionesMap[] newArray(int size) {
			return new SeccionesMap[size];
		}
	};
}
