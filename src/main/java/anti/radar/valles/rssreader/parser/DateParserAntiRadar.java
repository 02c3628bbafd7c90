/*
 * Helpers that turn Calendar field values into display text for formatDate: two-digit numbers, and
 * month and weekday names read from the app's string resources through the given Context, so
 * Android picks the names from the resource set matching the device locale.
 */
package anti.radar.valles.rssreader.parser;

import android.content.Context;

import anti.radar.valles.R;

public class DateParserAntiRadar{
	
	/**
	 * Pads 0 to 9 with a leading zero, so 7 gives 07; every other value, including 10 and above or
	 * negatives, is returned as plain decimal text, such as 23 or -3.
	 */
	public static String devuelveHoraMinutoDia(int horaMinuto){
		String textoHora=horaMinuto+"";
		switch(horaMinuto){
			case 0:textoHora= "00";break;
			case 1:textoHora= "01";break;
			case 2:textoHora= "02";break;
			case 3:textoHora= "03";break;
			case 4:textoHora= "04";break;
			case 5:textoHora= "05";break;
			case 6:textoHora= "06";break;
			case 7:textoHora= "07";break;
			case 8:textoHora= "08";break;
			case 9:textoHora= "09";break;
			default:break;
		}
		return textoHora;
	}
	
	/**
	 * mes is a zero-based index as in Calendar.MONTH, so 0 maps to R.string.enero and 11 to
	 * R.string.diciembre; a value outside 0 to 11 returns an empty string and never reads context.
	 */
	public static String devuelveNombreMes(Context context,int mes){
		String textodata="";
		if(mes==0){
			textodata=context.getString(R.string.enero);
		}else if(mes==1){
			textodata=context.getString(R.string.febrero);
		}else if(mes==2){
			textodata=context.getString(R.string.marzo);
		}else if(mes==3){
			textodata=context.getString(R.string.abril);
		}else if(mes==4){
			textodata=context.getString(R.string.mayo);
		}else if(mes==5){
			textodata=context.getString(R.string.junio);
		}else if(mes==6){
			textodata=context.getString(R.string.julio);
		}else if(mes==7){
			textodata=context.getString(R.string.agosto);
		}else if(mes==8){
			textodata=context.getString(R.string.septiembre);
		}else if(mes==9){
			textodata=context.getString(R.string.octubre);
		}else if(mes==10){
			textodata=context.getString(R.string.noviembre);
		}else if(mes==11){
			textodata=context.getString(R.string.diciembre);
		}
		return textodata;
	
	}
	
	
	/**
	 * dia follows Calendar.DAY_OF_WEEK, where 1 is Calendar.SUNDAY and gets R.string.domingo and 7
	 * gets R.string.sabado; any other value returns an empty string.
	 */
	public static String devuelveNombreDia(Context context,int dia){
		String textodata="";
		if(dia==1){
			textodata=context.getString(R.string.domingo);
		}else if(dia==2){
			textodata=context.getString(R.string.lunes);
		}else if(dia==3){
			textodata=context.getString(R.string.martes);
		}else if(dia==4){
			textodata=context.getString(R.string.miercoles);
		}else if(dia==5){
			textodata=context.getString(R.string.jueves);
		}else if(dia==6){
			textodata=context.getString(R.string.viernes);
		}else if(dia==7){
			textodata=context.getString(R.string.sabado);
		}
		return textodata;
	
	}
	
	
}
