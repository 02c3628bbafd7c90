/*
 * Holds one feed entry as strings and, whenever a title is set, tags the entry with a category in
 * tipo chosen from keywords in that title. The link, date and image setters are package-private,
 * so only code in the parser package fills them.
 */
package anti.radar.valles.rssreader.parser;

import java.io.Serializable;

public class RSSItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title = null;
	private String description = null;
	private String date = null;
	private String image = null;
	/**
	 * Category label set by setTitle or setTipo; it stays null until one of them assigns it.
	 */
	private String tipo = null;
	

	
	private String link = null;

	void setLink(String link) {
		this.link = link;
	}

	public String getLink() {
		return link;
	}

	/**
	 * _title must not be null, since contains is called on it. A title containing any word from
	 * the first condition gets no category. Otherwise the first matching group in the order radar,
	 * control, accidente, caravana, helicoptero decides tipo, so a title with both Radar and
	 * Control becomes radar. Matching is case-sensitive against the listed spellings and
	 * substrings count, so accidente matches accident. When nothing matches, tipo keeps whatever
	 * value it had before.
	 */
	public void setTitle(String _title) {
		title = _title;
		if(!title.contains("Bon dia") && !title.contains("bon dia")&& !title.contains("Informaci") && !title.contains("informaci")&& !title.contains("INFORMACI") && !title.contains("Alerta") && !title.contains("ALERTA") ){
			//clasificar el tipo según palabras clave del título
			if(title.contains("Radar") || title.contains("radar")|| title.contains("RADAR")){
				setTipo("radar");
			}

			else if(title.contains("Control") || title.contains("control")||title.contains("CONTROL")|| 
					title.contains("Kontrola") || title.contains("kontrola")||title.contains("KONTROLA")){
				setTipo("control");
			}
			else if(title.contains("accident") || title.contains("Accident")||title.contains("ACCIDENT")|| 
					title.contains("Istripu") || title.contains("istripu")||title.contains("ISTRIPU")){
				setTipo("accidente");
			}
			else if(title.contains("Retenci") || title.contains("retenci") || title.contains("RETENCI") || title.contains("Caravana") || title.contains("caravana") || title.contains("CARAVANA")
					|| title.contains("Pilaketak") || title.contains("pilaketak") || title.contains("PILAKETAK")){
				setTipo("caravana");
			}else if(title.contains("Helicòpter") || title.contains("Helicóptero") || title.contains("helicóptero") || title.contains("HELICÒPTER") || title.contains("HELICOPTERO") || title.contains("helicòpter") ){
				setTipo("helicoptero");
			
			}
		}
	}

	public void setDescription(String _description) {
		description = _description;
	}

	void setDate(String _pubdate) {
		date = _pubdate;
	}

	void setImage(String _image) {
		image = _image;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
