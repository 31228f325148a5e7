// A plain stand-in for the query engine that the controller's names point at (its maker's library,
// not used here): it loads the corpus, answers look-ups, matches patterns and keeps committed mentions.
package engine

import java.io.File
import java.nio.file.Files
import play.api.libs.json._

/** A sentence as stored, with its id across the corpus and its document. */
case class Sentence(id: Int, json: JsObject, doc: JsObject) {
  val field = json.value.toMap.transform((_, v) => v.asOpt[Seq[String]].getOrElse(Nil)).withDefaultValue(Nil)
}

case class Mention(sentenceId: Int, label: String, start: Int, end: Int)

class Engine(dir: String) {
  val documents: Seq[JsObject] =
    new File(dir).listFiles.toSeq.sortBy(_.getName).map(f => Json.parse(Files.readAllBytes(f.toPath)).as[JsObject])
  val sentences: IndexedSeq[Sentence] =
    documents.flatMap(d => (d \ "sentences").as[Seq[JsObject]].map(_ -> d)).zipWithIndex.map { case ((s, d), i) => Sentence(i, s, d) }.toIndexedSeq
  private var committed = Vector.empty[Mention]
  private val FieldEq = """\[(\w+)=([^\]]+)\]""".r
  private val Label = "@(\\S+)".r
  private val Word = """([^\[\]@]+)""".r

  def document(id: String): Option[JsObject] = documents.find(d => (d \ "id").asOpt[String].contains(id))

  def commit(mentions: Seq[Mention]): Unit = synchronized { committed = (committed ++ mentions).distinct }

  private def malformed(what: String) = throw new IllegalArgumentException(s"malformed $what")

  /** A pattern step: from a token position to the position after it, where it matches. */
  private def step(constraint: String): (Sentence, Int) => Option[Int] = {
    def token(f: String, v: String) = (s: Sentence, i: Int) => Option.when(s.field(f).lift(i).contains(v))(i + 1)
    constraint match {
      case FieldEq(f, v) => token(f, v)
      case Label(l) => (s, i) => committed.find(m => m.sentenceId == s.id && m.label == l && m.start == i).map(_.end)
      case Word(w) => token("word", w)
      case c => malformed(s"pattern constraint: $c")
    }
  }

  /** Sentences whose document passes the parent query, with their matches as mentions of the label. */
  def search(pattern: String, parentQuery: Option[String], label: String): Seq[(Sentence, Seq[Mention])] = {
    val steps = pattern.split(" ").toSeq.map(step)
    val terms = parentQuery.toSeq.flatMap(_.split(" ")).map(t => t.split(":", 2) match {
      case Array(k, v) => (k, v)
      case _ => malformed(s"parent query term: $t")
    })
    for {
      s <- sentences if terms.forall { case (k, v) => (s.doc \ "metadata" \ k).asOpt[String].contains(v) }
      matches = s.field("word").indices.flatMap(i => steps.foldLeft(Option(i))((p, st) => p.flatMap(st(s, _))).map(Mention(s.id, label, i, _)))
      if matches.nonEmpty
    } yield (s, matches)
  }
}
