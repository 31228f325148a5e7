// A plain stand-in for the query engine that the controller's names point at, which is its maker's
// library and not used here: it loads the corpus, answers look-ups, matches patterns and keeps
// committed mentions.
package engine

import java.io.File
import java.nio.file.Files
import play.api.libs.json._

/** A sentence as stored, its 0-based id across the corpus and the document that holds it. */
case class Sentence(id: Int, json: JsObject, doc: JsObject) {
  def field(name: String): Seq[String] = (json \ name).asOpt[Seq[String]].getOrElse(Nil)
}

case class Mention(sentenceId: Int, label: String, start: Int, end: Int)

class Engine(dir: String) {
  val documents: Seq[JsObject] =
    new File(dir).listFiles.toSeq.sortBy(_.getName).map(f => Json.parse(Files.readAllBytes(f.toPath)).as[JsObject])
  val sentences: IndexedSeq[Sentence] =
    documents.flatMap(d => (d \ "sentences").as[Seq[JsObject]].map(_ -> d)).zipWithIndex.map { case ((s, d), i) => Sentence(i, s, d) }.toIndexedSeq
  private var committed = Vector.empty[Mention]

  def document(id: String): Option[JsObject] = documents.find(d => (d \ "id").asOpt[String].contains(id))

  def commit(mentions: Seq[Mention]): Unit = synchronized { committed = (committed ++ mentions).distinct }
}
